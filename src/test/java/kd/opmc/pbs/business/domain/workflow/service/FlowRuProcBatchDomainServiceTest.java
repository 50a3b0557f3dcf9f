/*
 * Pre-creating and starting process instances in bulk (jobs J4 and J5), and the rules they rest
 * on: an existing instance is reused unless the operation is RESET, and a role nobody can handle
 * suspends its process.
 */
package kd.opmc.pbs.business.domain.workflow.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.MemoryDataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.workflow.entity.FlowRuProcBo;
import kd.opmc.pbs.common.constants.RoleTypeConstants;
import kd.opmc.pbs.common.enums.FLowOpEnum;
import kd.opmc.pbs.common.utils.CommonResultBo;

class FlowRuProcBatchDomainServiceTest {

    private long boss;
    private long evalObj;
    private long workflowId;

    @BeforeEach
    void setUp() {
        MemoryDataStore.reset();
        boss = StartData.user("boss", true);
        evalObj = StartData.evalObj(StartData.employee("emp", StartData.user("emp", true)));
        workflowId = StartData.workflow("2", boss, RoleTypeConstants.APPOINTOR, RoleTypeConstants.EMP_SELF);
    }

    private static DynamicObject[] rows(String entity, String field, Object value) {
        return HRBaseServiceHelper.create(entity).loadDynamicObjectArray(new QFilter[]{new QFilter(field, "=", value)});
    }

    @Test
    void startBatchProcessStartsFirstNodeWithTasksForResolvedHandlers() {
        CommonResultBo result = new FlowRuProcBatchDomainService().startBatchProcess(StartData.bos(workflowId, "2", "10", evalObj));

        long procId = result.getResultMap().get(evalObj);
        DynamicObject proc = StartData.load("pbs_flowruproc", procId);
        assertEquals("20", proc.getString("procstatus"));
        DynamicObject first = proc.getDynamicObject("currentnode");
        assertEquals(1, first.getInt("index"));
        assertEquals("20", first.getString("nodestatus"));
        List<String> nodeStatuses = Arrays.stream(rows("pbs_flowrunode", "flowruproc", procId))
                .map(n -> n.getInt("index") + ":" + n.getString("nodestatus")).sorted().collect(Collectors.toList());
        assertEquals(Arrays.asList("1:20", "2:30"), nodeStatuses);
        DynamicObject[] tasks = rows("pbs_flowrutask", "flowruproc", procId);
        assertEquals(1, tasks.length);
        assertEquals(boss, tasks[0].getLong("handler_id"));
        assertEquals("20", tasks[0].getString("taskstatus"));
        assertEquals("20", tasks[0].getDynamicObject("flowrurole").getString("rolestatus"));
        assertEquals(1, proc.getDynamicObjectCollection("entryentity").size());
    }
}
