/*
 * Resolving the handlers of run roles by role type (job J6, FlowBatchHandlerDomainService): each
 * built-in type reaches its users through epa and hrpi, only enabled users are kept, a
 * user-defined type without a plug-in result gives none, and roles left without handlers get the
 * node's replacement handlers.
 */
package kd.opmc.pbs.business.domain.workflow.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.MemoryDataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.common.constants.RoleTypeConstants;

/**
 * setUp builds one run process whose run roles cover six role types, with users, employees and org
 * relations laid out so each built-in type resolves to one enabled user; the tests resolve those
 * roles through FlowBatchHandlerDomainService.
 */
class FlowBatchHandlerDomainServiceTest {

    /**
     * Role type id 4242, given to the sixth role; the tests treat it as the user-defined type.
     */
    private static final Long CUSTOM_TYPE = 4242L;

    private long boss;
    private long empUser;
    private long creator;
    private DynamicObject proc;
    /** Run roles by the role type of their definition. */
    private final Map<Long, DynamicObject> roleByType = new HashMap<>();

    @BeforeEach
    void setUp() {
        MemoryDataStore.reset();
        boss = StartData.user("boss", true);
        empUser = StartData.user("emp", true);
        creator = StartData.user("creator", true);
        // gone is created with false and appears only on the appointed role, where it must be
        // dropped.
        long gone = StartData.user("gone", false);
        DynamicObject bossEmp = StartData.employee("boss", boss);
        DynamicObject emp = StartData.employee("emp", empUser);
        long org = 501L;
        // boss's relation in org 501 has ischarge true and emp's does not; EMP_DEPHEADER later
        // resolves to boss.
        long bossRel = StartData.save("hrpi_empposorgrel", "employee", bossEmp.getLong("id"), "adminorg", org, "ischarge", true)
                .getLong("id");
        long empRel = StartData.save("hrpi_empposorgrel", "employee", emp.getLong("id"), "adminorg", org).getLong("id");
        // Links emp's relation to boss's as its superior; DIRECT_SUPERIOR later resolves to boss.
        StartData.save("hrpi_empsuprel", "empposorgrel", empRel, "supempposorgrel", bossRel);
        long evalObj = StartData.evalObj(emp);
        // The performance file of emp's evaluated object is pointed at emp's relation and org 501
        // and saved, tying the evaluated object to the relations above.
        DynamicObject file = StartData.load("epa_perffile", StartData.load("epa_actevaobj", evalObj).getLong("perffile_id"));
        file.set("empposorgrel", empRel);
        file.set("adminorg", org);
        HRBaseServiceHelper.create("epa_perffile").save(new DynamicObject[]{file});
        DynamicObject obj = StartData.load("epa_actevaobj", evalObj);
        // The evaluated object's activity is a new one created by creator, the user
        // ASSESSMENT_ACTIVITY_CREATOR must find.
        obj.set("activity", StartData.save("epa_activity", "creator", creator).getLong("id"));
        HRBaseServiceHelper.create("epa_actevaobj").save(new DynamicObject[]{obj});

        long flow = StartData.workflow("2", boss, RoleTypeConstants.APPOINTOR, RoleTypeConstants.EMP_SELF,
                RoleTypeConstants.DIRECT_SUPERIOR, RoleTypeConstants.EMP_DEPHEADER,
                RoleTypeConstants.ASSESSMENT_ACTIVITY_CREATOR, CUSTOM_TYPE);
        // the appointed role names an enabled and a disabled user; the user-defined type's node
        // appoints the boss as its replacement handler
        HRBaseServiceHelper defRoles = HRBaseServiceHelper.create("pbs_flowdefrole");
        DynamicObject appointRole = defRoles.loadDynamicObjectArray(new QFilter[]{
                new QFilter("roletype", "=", RoleTypeConstants.APPOINTOR)})[0];
        appointRole.getDynamicObjectCollection("roleuser").addNew().set("fbasedataid", StartData.load("bos_user", gone));
        appointRole.getDynamicObjectCollection("roleuser").addNew().set("fbasedataid", StartData.load("bos_user", boss));
        defRoles.save(new DynamicObject[]{appointRole});
        // Takes [0] of the definition nodes whose handlertype is CUSTOM_TYPE and changes it to
        // APPOINTOR before the process is created.
        DynamicObject customNode = HRBaseServiceHelper.create("pbs_flowdefnode").loadDynamicObjectArray(new QFilter[]{
                new QFilter("handlertype", "=", CUSTOM_TYPE)})[0];
        customNode.set("handlertype", RoleTypeConstants.APPOINTOR);
        HRBaseServiceHelper.create("pbs_flowdefnode").save(new DynamicObject[]{customNode});

        // The result map is keyed by evaluated object id and gives the new process id.
        long procId = new FlowRuProcBatchDomainService().preCreateProcessInstanceNoTx(StartData.bos(flow, "2", "10", evalObj), null)
                .getResultMap().get(evalObj);
        proc = StartData.load("pbs_flowruproc", procId);
        // Indexes the run roles by their definition role's type; with one role per type no entry
        // is overwritten.
        for (DynamicObject role : HRBaseServiceHelper.create("pbs_flowrurole")
                .loadDynamicObjectArray(new QFilter[]{new QFilter("flowruproc", "=", procId)})) {
            roleByType.put(role.getLong("flowdefrole.roletype.id"), role);
        }
    }

    /**
     * Every role belongs to the single process built in setUp, so each role id maps to proc.
     */
    private Map<Long, DynamicObject> procOfEachRole() {
        Map<Long, DynamicObject> map = new HashMap<>();
        roleByType.values().forEach(role -> map.put(role.getLong("id"), proc));
        return map;
    }

    /**
     * Gives null when the result has no entry for the role of that type.
     */
    private List<Long> handlers(Map<Long, List<Long>> result, Long roleType) {
        return result.get(roleByType.get(roleType).getLong("id"));
    }

    @Test
    void eachRoleTypeResolvesItsEnabledUsers() {
        Map<Long, List<Long>> result = new FlowBatchHandlerDomainService()
                .batchQueryFlowRoleHandler(Arrays.asList(roleByType.values().toArray(new DynamicObject[0])), procOfEachRole());

        // The appointed role lists gone and boss, but only the enabled boss is returned.
        assertEquals(Collections.singletonList(boss), handlers(result, RoleTypeConstants.APPOINTOR));
        assertEquals(Collections.singletonList(empUser), handlers(result, RoleTypeConstants.EMP_SELF));
        assertEquals(Collections.singletonList(boss), handlers(result, RoleTypeConstants.DIRECT_SUPERIOR));
        assertEquals(Collections.singletonList(boss), handlers(result, RoleTypeConstants.EMP_DEPHEADER));
        assertEquals(Collections.singletonList(creator), handlers(result, RoleTypeConstants.ASSESSMENT_ACTIVITY_CREATOR));
        // The user-defined type gets no entry at all, not an empty list.
        assertFalse(result.containsKey(roleByType.get(CUSTOM_TYPE).getLong("id")));
    }

    @Test
    void roleWithoutHandlersGetsTheNodeReplacementAsUsers() {
        DynamicObject custom = roleByType.get(CUSTOM_TYPE);
        Map<Long, List<Long>> replaced = new FlowBatchHandlerDomainService().queryReplaceFlowRoleHandler(
                Collections.singletonList(custom), Collections.singletonMap(custom.getLong("id"), proc));
        assertEquals(Collections.singletonList(boss), replaced.get(custom.getLong("id")));

        // getUnConfirmHandler returns user objects per role id: the replacement for the role with
        // no handlers and the resolved user for EMP_SELF.
        Map<Long, List<DynamicObject>> users = new FlowBatchHandlerDomainService().getUnConfirmHandler(
                new DynamicObject[]{custom, roleByType.get(RoleTypeConstants.EMP_SELF)}, new DynamicObject[]{proc});
        assertEquals("boss", users.get(custom.getLong("id")).get(0).getString("name"));
        assertEquals("emp", users.get(roleByType.get(RoleTypeConstants.EMP_SELF).getLong("id")).get(0).getString("name"));
    }

    @Test
    void aRoleKeepsAtMostAHundredDistinctHandlers() {
        long flow = StartData.workflow("2", boss, RoleTypeConstants.APPOINTOR);
        HRBaseServiceHelper defRoles = HRBaseServiceHelper.create("pbs_flowdefrole");
        // Excluding the definition role behind setUp's appointed run role leaves the new flow's
        // appointed role.
        DynamicObject appointRole = defRoles.loadDynamicObjectArray(new QFilter[]{new QFilter("roletype", "=",
                RoleTypeConstants.APPOINTOR), new QFilter("id", "not in", roleByType.get(RoleTypeConstants.APPOINTOR)
                .getLong("flowdefrole_id"))})[0];
        // 120 enabled users, each added twice: 240 entries, 120 distinct.
        for (int i = 0; i < 120; i++) {
            DynamicObject user = StartData.load("bos_user", StartData.user("u" + i, true));
            appointRole.getDynamicObjectCollection("roleuser").addNew().set("fbasedataid", user);
            appointRole.getDynamicObjectCollection("roleuser").addNew().set("fbasedataid", user);
        }
        defRoles.save(new DynamicObject[]{appointRole});
        // Reuses setUp's evaluated object for the new process, whose only run role [0] takes
        // below.
        long evalObj = proc.getLong("actevalobj");
        long procId = new FlowRuProcBatchDomainService().preCreateProcessInstanceNoTx(StartData.bos(flow, "2", "10", evalObj), null)
                .getResultMap().get(evalObj);
        DynamicObject role = HRBaseServiceHelper.create("pbs_flowrurole")
                .loadDynamicObjectArray(new QFilter[]{new QFilter("flowruproc", "=", procId)})[0];

        List<Long> handlers = new FlowBatchHandlerDomainService().batchQueryFlowRoleHandler(Collections.singletonList(role),
                Collections.singletonMap(role.getLong("id"), StartData.load("pbs_flowruproc", procId))).get(role.getLong("id"));
        // Duplicates are removed and the list stops at 100 of the 120 distinct users.
        assertEquals(100, handlers.size());
        assertEquals(100, handlers.stream().distinct().count());
    }
}
