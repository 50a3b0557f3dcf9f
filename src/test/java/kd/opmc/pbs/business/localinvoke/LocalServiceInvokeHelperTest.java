package kd.opmc.pbs.business.localinvoke;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.datastore.MemoryDataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class LocalServiceInvokeHelperTest {

    @BeforeEach
    void reset() {
        MemoryDataStore.reset();
    }

    private static List<Map<String, Object>> todo(Object taskId) {
        Map<String, Object> todo = new HashMap<>();
        todo.put("taskid", taskId);
        todo.put("taskstatus", "20");
        return Collections.singletonList(todo);
    }

    /** J26: the other app's service is found by name and its method by name in any case and by argument count. */
    @Test
    void invokesTheNamedMethodOfAnotherAppsService() {
        // The all-capitals method name still resolves, and the one argument selects the
        // one-parameter method.
        LocalServiceInvokeHelper.getServiceInstanceMethod("opmc", "pss", "IPSSTodoMsgService", "SAVEORUPDATETODOMSG", todo(7L));

        // Reads back only the row of task 7, whose status should be the "20" sent.
        DynamicObject[] rows = new HRBaseServiceHelper("pss_todomsg").query("taskid,taskstatus",
                new QFilter[]{new QFilter("taskid", "=", 7L)});
        assertEquals(1, rows.length);
        assertEquals("20", rows[0].getString("taskstatus"));
    }

    @Test
    void reportsEachKindOfFailure() {
        // A blank app name is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> LocalServiceInvokeHelper.getServiceInstanceMethod("opmc", "", "IPSSTodoMsgService", "saveOrUpdateTodoMsg"));

        // An unknown app surfaces as a RuntimeException whose cause is the ClassNotFoundException
        // from the class lookup.
        RuntimeException noApp = assertThrows(RuntimeException.class,
                () -> LocalServiceInvokeHelper.getServiceInstanceMethod("opmc", "nosuchapp", "IPSSTodoMsgService", "saveOrUpdateTodoMsg", todo(7L)));
        assertInstanceOf(ClassNotFoundException.class, noApp.getCause());

        // With a second argument, no method of that name takes two parameters, so a KDBizException
        // names the implementing class and the method.
        KDBizException noMethod = assertThrows(KDBizException.class,
                () -> LocalServiceInvokeHelper.getServiceInstanceMethod("opmc", "pss", "IPSSTodoMsgService", "saveOrUpdateTodoMsg", todo(7L), "extra"));
        assertEquals("未发现类kd.opmc.pss.servicehelper.TodoMsgService的方法saveOrUpdateTodoMsg。", noMethod.getMessage());

        // A null task id makes the target method itself throw. Reflection wraps that in
        // InvocationTargetException, and the helper wraps it again in a RuntimeException, so the
        // IllegalArgumentException sits two causes deep.
        RuntimeException failed = assertThrows(RuntimeException.class,
                () -> LocalServiceInvokeHelper.getServiceInstanceMethod("opmc", "pss", "IPSSTodoMsgService", "saveOrUpdateTodoMsg", todo(null)));
        assertInstanceOf(InvocationTargetException.class, failed.getCause());
        assertInstanceOf(IllegalArgumentException.class, failed.getCause().getCause());
    }
}
