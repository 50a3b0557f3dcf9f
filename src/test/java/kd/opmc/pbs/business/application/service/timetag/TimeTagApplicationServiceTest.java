/*
 * Checks that time tags saved to the in-memory store can be read back per cycle type, and singly
 * by cycle type plus name. Each test empties the store, seeds rows through tag, then queries
 * TimeTagApplicationService.
 */
package kd.opmc.pbs.business.application.service.timetag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.datastore.MemoryDataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * J18 time tags: the tags of a cycle type, and one of them by name.
 */
class TimeTagApplicationServiceTest {

    @BeforeEach
    void reset() {
        // Clears the in-memory store so rows from earlier tests can't show up in the cycle-type
        // queries.
        MemoryDataStore.reset();
    }

    /**
     * Saves one pbs_timetag row with the given cycle type and a localized name; the save assigns
     * the id.
     */
    private static void tag(long cycleType, String name) {
        HRBaseServiceHelper helper = HRBaseServiceHelper.create("pbs_timetag");
        DynamicObject tag = helper.generateEmptyDynamicObject();
        tag.set("cycletype", cycleType);
        tag.set("name", new LocaleString(name));
        helper.save(new DynamicObject[]{tag});
    }

    @Test
    void tagsAreFoundByCycleTypeAndByName() {
        tag(1L, "上半年");
        tag(1L, "下半年");
        tag(2L, "第一季度");
        TimeTagApplicationService service = new TimeTagApplicationService();

        // The names are sorted before comparing, so the test doesn't depend on the order the
        // service returns. The cycle-type-2 tag must be absent.
        assertEquals(Arrays.asList("上半年", "下半年"), Arrays.stream(service.queryListByCycleType(1L))
                .map(tag -> tag.getString("name")).sorted().collect(Collectors.toList()));
        assertEquals(1L, service.queryListByCycleTypeNName(1L, "下半年").getLong("cycletype"));
        // A name that exists only under another cycle type gives null rather than a match.
        assertNull(service.queryListByCycleTypeNName(2L, "下半年"));
    }
}
