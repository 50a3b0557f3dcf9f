/*
 * Covers indicator-library queries against the in-memory store. It tests which libraries count as
 * enabled and in what order, which area field registrations are defaults, and how a library's area
 * fields map to form fields for a target area. It also tests moving indicators to a type and
 * finding the libraries they reference. Rows are seeded with StartData.save or HRBaseServiceHelper
 * and read back through the domain and entity services.
 */
package kd.opmc.pbs.business.domain.indicatorlib.service;

import static kd.opmc.pbs.business.domain.workflow.service.StartData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.datastore.MemoryDataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.indicatorlib.entityservice.IndicatorLibForMapEntityService;
import kd.opmc.pbs.common.constants.PbsCommonConstants;

/**
 * J18: indicator libraries, their default area fields, field maps and indicators.
 */
class IndicatorLibDomainServiceTest {

    @BeforeEach
    void reset() {
        MemoryDataStore.reset();
    }

    @Test
    void librariesAndDefaultAreaFields() {
        // The libraries are saved in the order B, C, A, D.
        long b = save("pbs_indicatorlib", "number", "B", "enable", "1", "status", "C").getLong("id");
        long off = save("pbs_indicatorlib", "number", "C", "enable", "0", "status", "C").getLong("id");
        long a = save("pbs_indicatorlib", "number", "A", "enable", "1", "status", "C").getLong("id");
        long draft = save("pbs_indicatorlib", "number", "D", "enable", "1", "status", "A").getLong("id");

        // Only A and B come back: C has enable 0 and D has status A instead of C. A comes first
        // even though it was saved after B.
        DynamicObject[] libs = new IndicatorLibDomainService().queryEnabledLibsByIds(new HashSet<>(Arrays.asList(a, b, off, draft)));
        assertEquals(2, libs.length);
        assertEquals(a, libs[0].getLong("id"));
        assertEquals(b, libs[1].getLong("id"));

        // Two defaults in the target area are saved with index 2 and then 1, plus a non-default
        // and a default in another area. Only the first two count, and index 1 is returned first.
        save("pbs_areafieldreg", "area", PbsCommonConstants.AREA_ID, "isdefault", "1", "index", 2, "name", "second");
        save("pbs_areafieldreg", "area", PbsCommonConstants.AREA_ID, "isdefault", "1", "index", 1, "name", "first");
        save("pbs_areafieldreg", "area", PbsCommonConstants.AREA_ID, "isdefault", "0", "index", 0, "name", "optional");
        save("pbs_areafieldreg", "area", 1L, "isdefault", "1", "index", 0, "name", "other area");
        DynamicObject[] fields = new IndicatorLibDomainService().queryDefaultAreaFields();
        assertEquals(2, fields.length);
        assertEquals("first", fields[0].getString("name"));
    }

    @Test
    void fieldMapJoinsLibraryFieldsToFormFields() {
        // goal and weight become the library's area fields; form_goal is the form field that goal
        // maps to.
        long goal = save("pbs_areafield", "number", "goal").getLong("id");
        long weight = save("pbs_areafield", "number", "weight").getLong("id");
        long formGoal = save("pbs_areafield", "number", "form_goal").getLong("id");
        DynamicObject lib = new HRBaseServiceHelper("pbs_indicatorlib").generateEmptyDynamicObject();
        // Each field gets an entry row and an org row. The org rows reuse the field ids as org
        // ids, and only weight's row includes lower orgs.
        for (long field : new long[]{goal, weight}) {
            lib.getDynamicObjectCollection("entryentity").addNew().set("areafield", field);
            DynamicObject orgRow = lib.getDynamicObjectCollection("orgentryentity").addNew();
            orgRow.set("orgbasedata", field);
            orgRow.set("iscontainlower", field == weight);
        }
        new HRBaseServiceHelper("pbs_indicatorlib").saveOne(lib);
        DynamicObject map = new HRBaseServiceHelper("pbs_indicatorlibformmap").generateEmptyDynamicObject();
        // 7 is the target area; getFieldMap below is called with the same 7.
        map.set("targetarea", 7L);
        DynamicObject mapRow = map.getDynamicObjectCollection("entryentity").addNew();
        mapRow.set("indicepaareafield", goal);
        mapRow.set("areafield", formGoal);
        // a row whose form field is not filled in
        map.getDynamicObjectCollection("entryentity").addNew().set("indicepaareafield", weight);
        new HRBaseServiceHelper("pbs_indicatorlibformmap").saveOne(map);

        // Keys are the library field numbers and values are the mapped form field numbers.
        Map<String, String> fieldMap = new IndicatorLibForMapEntityService().getFieldMap(lib.getLong("id"), 7L);

        assertEquals("form_goal", fieldMap.get("goal"));
        // A row without a form field still puts its key in the map, with a null value.
        assertEquals(true, fieldMap.containsKey("weight"));
        assertEquals(null, fieldMap.get("weight"));
        DynamicObjectCollection orgs = new IndicatorLibDomainService().queryOrgEntryById(lib.getLong("id"))
                .getDynamicObjectCollection("orgentryentity");
        assertEquals(2, orgs.size());
        // The second org row is weight's and includes lower orgs, so queryOrgEntryById keeps the
        // rows in the order they were saved.
        assertEquals(weight, orgs.get(1).getLong("orgbasedata.id"));
        assertEquals(true, orgs.get(1).getBoolean("iscontainlower"));
    }

    @Test
    void indicatorsMoveToAnotherTypeAndNameTheirLibraries() {
        long lib = save("pbs_indicatorlib", "number", "L").getLong("id");
        long otherLib = save("pbs_indicatorlib", "number", "M").getLong("id");
        // Two status-1 indicators in library L, then one status-0 indicator in M.
        long first = save("pbs_indicator", "status", "1", "indicatorlib", lib).getLong("id");
        long second = save("pbs_indicator", "status", "1", "indicatorlib", lib).getLong("id");
        save("pbs_indicator", "status", "0", "indicatorlib", otherLib);

        // Both indicators are given type 99 in one call.
        new IndicatorDomainService().batchUpdateIndctrType(Arrays.asList(first, second), 99L);

        HRBaseServiceHelper indicators = new HRBaseServiceHelper("pbs_indicator");
        assertEquals(99L, indicators.loadSingle(first).getLong("indctrtype.id"));
        assertEquals(99L, indicators.loadSingle(second).getLong("indctrtype.id"));
        // A null filter returns L alone; M is absent, and its only indicator is the status-0 one.
        assertEquals(Collections.singleton(lib), new IndicatorDomainService().queryReferencedLibIds(null));
        assertEquals(Collections.emptySet(), new IndicatorDomainService().queryReferencedLibIds(Collections.singleton(otherLib)));
        // An empty filter gives an empty set, where null did not.
        assertEquals(Collections.emptySet(), new IndicatorDomainService().queryReferencedLibIds(Collections.emptySet()));
    }
}
