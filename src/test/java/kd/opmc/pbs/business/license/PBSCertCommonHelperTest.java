/*
 * Exercises the licence helper while the licence refuses, checking that each entry point reports
 * the refusal and that no seat is taken. Seats are rows of pbs_certdetail. tamperedSeat writes a
 * seat row directly, and seatCount counts every seat row. The group id comes from
 * HRCertCommonHelper for the same app and form, so seats written under it belong to the group the
 * helper checks. A seat under any other group id lies outside that group.
 */
package kd.opmc.pbs.business.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.orm.datastore.MemoryDataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.opmc.pbs.business.domain.workflow.service.StartData;

class PBSCertCommonHelperTest {

    /**
     * The app and form are passed to every helper call, and the seat group id is derived from this
     * pair.
     */
    private static final String APP = "epa";
    private static final String FORM = "epa_activity";

    /**
     * Works directly on the seat entity, so the tests can write and count seats without going
     * through the helper.
     */
    private final HRBaseServiceHelper seats = new HRBaseServiceHelper("pbs_certdetail");

    @BeforeEach
    void reset() {
        MemoryDataStore.reset();
    }

    /** A seat row whose signature does not match its pid. */
    private void tamperedSeat(long id, long pid, String groupId) {
        // The row starts empty, so only the fields set below carry values.
        DynamicObject seat = seats.generateEmptyDynamicObject();
        seat.set("id", id);
        seat.set("pid", pid);
        seat.set("groupid", groupId);
        seat.set("shastr", "tampered");
        seat.set("holdtime", new Date());
        seat.set("modifytime", new Date());
        seats.saveOne(seat);
    }

    private int seatCount() {
        // An empty filter array matches every row, so this counts all seats of every group.
        return seats.query("id", new QFilter[0]).length;
    }

    /** J24: with the licence refusing, no entry takes a seat and each answers with the refusal. */
    @Test
    void everyEntryRefusesWhenTheLicenceRefuses() {
        // Two persons are requested. The answer has STATE "FALSE" and a DATA map with infoType
        // "FORBIDDEN", and no seat row is written.
        Map<String, Object> update = PBSCertCommonHelper.updateUsedCertCount(APP, FORM, Arrays.asList(501L, 502L));
        assertEquals("FALSE", update.get("STATE"));
        assertEquals("FORBIDDEN", ((Map<?, ?>) update.get("DATA")).get("infoType"));
        assertEquals(0, seatCount());

        // Only a non-null answer is required here.
        assertNotNull(PBSCertCommonHelper.checkCertByEmpIds(APP, FORM, Arrays.asList(501L), null));
        assertEquals("FORBIDDEN", PBSCertCommonHelper.verifyCert(APP, FORM).get("infoType"));
        Map<String, Object> prepared = PBSCertCommonHelper.prepareVerifyCertCount(APP, FORM, Arrays.asList(501L));
        // The prepare step lists every requested id under NEXISTID, with the same refusal in DATA.
        assertEquals(Collections.singletonList(501L), prepared.get("NEXISTID"));
        assertEquals("FORBIDDEN", ((Map<?, ?>) prepared.get("DATA")).get("infoType"));
        assertTrue(PBSCertCommonHelper.isLicenseExpired());

        IFormView view = new IFormView();
        // The view records the form it was asked to show; that form's noticeType is lowercase
        // "forbidden", unlike the uppercase infoType.
        PBSCertCommonHelper.showWarningOrErrorTip(APP, FORM, view);
        assertEquals("forbidden", view.getShownForms().get(0).getCustomParams().get("noticeType"));

        String groupId = HRCertCommonHelper.getGroupIdByBizObjID(APP, FORM);
        tamperedSeat(1L, 503L, groupId);
        // Under the refusal, this update leaves the stored shastr of the seat as it was.
        PBSCertCommonHelper.updateCertDetailShaStr(groupId);
        assertEquals("tampered", seats.queryOne("id,shastr", 1L).getString("shastr"));
    }

    /** A missing seat under a refused licence is FORBID; a tampered seat alone is FAIL. */
    @Test
    void verifyByPidTellsMissingFromTamperedSeats() {
        String groupId = HRCertCommonHelper.getGroupIdByBizObjID(APP, FORM);
        tamperedSeat(1L, 601L, groupId);

        // Pid 601 has a tampered seat and pid 602 has none. The answer is FORBID, with 602 under
        // NEXISTID and 601 under EXCEPTID, and it carries no result key.
        Map<String, Object> forbid = PBSCertCommonHelper.verifyCertByPid(APP, FORM, Arrays.asList(601L, 602L));
        assertEquals("FORBID", forbid.get("STATE"));
        assertEquals(Collections.singletonList(602L), forbid.get("NEXISTID"));
        assertEquals(Collections.singletonList(601L), forbid.get("EXCEPTID"));
        assertFalse(forbid.containsKey("result"));

        // With only the tampered seat asked for, the state is FAIL with result false, and the
        // message starts with the group id.
        Map<String, Object> fail = PBSCertCommonHelper.verifyCertByPid(APP, FORM, Collections.singletonList(601L));
        assertEquals("FAIL", fail.get("STATE"));
        assertEquals(Boolean.FALSE, fail.get("result"));
        assertEquals(groupId + "许可校验异常，请联系管理员。", fail.get("MSG"));
    }

    /** Employee ids are turned into person ids and back, and the message names the persons. */
    @Test
    void verifyByPersonIdNamesThePersonsWithoutSeats() {
        // Person 801 is the global person of employee 701, which lets the helper map the employee
        // to the person and find the name for the message.
        StartData.save("hrpi_person", "id", 801L, "name", "Li Lei");
        StartData.save("hrpi_employee", "id", 701L, "globalperson", 801L);

        Map<String, Object> result = PBSCertCommonHelper.verifyCertByPersonId(APP, FORM, Collections.singletonList(701L));

        assertEquals("FORBID", result.get("STATE"));
        // NEXISTID reports the employee id 701, not the person id 801.
        assertEquals(Collections.singletonList(701L), result.get("NEXISTID"));
        assertEquals("Li Lei许可校验异常，无法执行该操作，请联系系统管理员确认许可信息。", result.get("MSG"));
    }

    /** Release deletes only the group's seats of the pids; bad arguments are refused. */
    @Test
    void releaseDeletesTheGroupsSeatsAndArgumentsAreChecked() {
        String groupId = HRCertCommonHelper.getGroupIdByBizObjID(APP, FORM);
        // Seats 1 and 2 share pid 901, but only seat 1 is in the helper's group. Seat 3 is in the
        // group under another pid.
        tamperedSeat(1L, 901L, groupId);
        tamperedSeat(2L, 901L, "other/group");
        tamperedSeat(3L, 902L, groupId);

        PBSCertCommonHelper.releaseCertByPid(APP, FORM, Collections.singletonList(901L));
        // Person 999 has no employee row, so this call removes nothing.
        PBSCertCommonHelper.releaseCertByPersonId(APP, FORM, Collections.singletonList(999L));

        // Two seats remain: seat 2 of the other group and seat 3 of pid 902.
        assertEquals(2, seatCount());
        assertEquals("other/group", seats.queryOne("id,groupid", 2L).getString("groupid"));
        // An empty pid list, a null pid list and null ids each raise KDBizException.
        assertThrows(KDBizException.class, () -> PBSCertCommonHelper.releaseCertByPid(APP, FORM, Collections.emptyList()));
        assertThrows(KDBizException.class, () -> PBSCertCommonHelper.verifyCertByPid(APP, FORM, null));
        assertThrows(KDBizException.class, () -> PBSCertCommonHelper.convertPidByIds(null));
    }
}
