package kd.opmc.pbs.business.domain.workflow.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuTaskEntityService;

class TodoMsgUtilsTest {

    @BeforeEach
    void reset() {
        kd.bos.orm.datastore.MemoryDataStore.reset();
    }

    private static DynamicObject todo(Object taskId) {
        // Reads the four to-do fields for the task id; the length check makes any task with zero
        // or several to-do rows fail.
        DynamicObject[] rows = new HRBaseServiceHelper("pss_todomsg").query("taskid,taskstatus,todo,handler",
                new QFilter[]{new QFilter("taskid", "=", taskId)});
        assertEquals(1, rows.length);
        return rows[0];
    }

    @Test
    void bringsTheToDoOfEachTaskInLineWithItsStatus() {
        FlowRuTaskEntityService taskService = new FlowRuTaskEntityService();
        DynamicObject waiting = taskService.generateEmptyDynamicObject();
        waiting.set("handler", 11L);
        waiting.set("taskstatus", "20");
        DynamicObject notActive = taskService.generateEmptyDynamicObject();
        notActive.set("handler", 12L);
        notActive.set("taskstatus", "10");
        taskService.save(new DynamicObject[]{waiting, notActive});

        assertEquals(true, todo(waiting.getPkValue()).getBoolean("todo"));
        assertEquals(11L, todo(waiting.getPkValue()).getLong("handler"));
        assertEquals(false, todo(notActive.getPkValue()).getBoolean("todo"));

        DynamicObject processed = taskService.queryOriginalArray("id,taskstatus",
                new QFilter[]{new QFilter("id", "=", waiting.getPkValue())})[0];
        processed.set("taskstatus", "40");
        TodoMsgUtils.updateTodoMsgStatus(Arrays.asList(processed));

        DynamicObject row = todo(waiting.getPkValue());
        assertEquals("40", row.getString("taskstatus"));
        assertEquals(false, row.getBoolean("todo"));
        // The handler stays 11 although the loaded task carried no handler field.
        assertEquals(11L, row.getLong("handler"));

        // A task with no handler still gets an open to-do at status "20".
        DynamicObject deleted = taskService.generateEmptyDynamicObject();
        deleted.set("taskstatus", "20");
        taskService.save(new DynamicObject[]{deleted});
        assertEquals(true, todo(deleted.getPkValue()).getBoolean("todo"));
        taskService.delete(new Object[]{deleted.getPkValue()});
        assertEquals(false, todo(deleted.getPkValue()).getBoolean("todo"));
    }
}
