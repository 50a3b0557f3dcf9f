/*
 * Checks ServiceFactory's lookup by name against its private SERVICE_MAP registry, which the test
 * reads by reflection as a map from name to class name. Each registered class that can be loaded
 * must come back as a new instance of that class on every call. Each one that cannot be loaded
 * must fail with a RuntimeException whose message names the key and whose cause is the
 * ClassNotFoundException. A lookup by interface type yields its implementation, and a name with no
 * entry fails with no cause.
 */
package kd.opmc.pbs.business;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.datastore.MemoryDataStore;
import kd.opmc.pbs.business.external.hrcs.IHRCSTipService;
import kd.opmc.pbs.business.external.hrcs.impl.HRCSTipServiceImpl;

class ServiceFactoryTest {

    @BeforeEach
    void reset() {
        MemoryDataStore.reset();
    }

    /** J26: every registered class that exists is built anew on each call; a missing one fails with its cause. */
    @Test
    @SuppressWarnings("unchecked")
    void buildsEveryRegisteredClassThatExists() throws Exception {
        Field field = ServiceFactory.class.getDeclaredField("SERVICE_MAP");
        field.setAccessible(true);
        Map<String, String> registered = (Map<String, String>) field.get(null);
        int built = 0;
        for (Map.Entry<String, String> entry : registered.entrySet()) {
            Class<?> clazz;
            try {
                // Loading with initialize set to false only checks that the class exists, so its
                // static initializers do not run before the factory builds it.
                clazz = Class.forName(entry.getValue(), false, ServiceFactory.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                RuntimeException thrown = assertThrows(RuntimeException.class, () -> ServiceFactory.getService(entry.getKey()));
                assertTrue(thrown.getMessage().contains(entry.getKey()));
                assertInstanceOf(ClassNotFoundException.class, thrown.getCause());
                continue;
            }
            Object service = ServiceFactory.getService(entry.getKey());
            assertInstanceOf(clazz, service, entry.getKey());
            assertNotSame(service, ServiceFactory.getService(entry.getKey()), entry.getKey());
            built++;
        }
        // Guards against a registry in which no class loads, where the loop would pass while
        // checking nothing.
        assertTrue(built > 0);
    }

    @Test
    void looksUpByTheSimpleNameOfAClassAndRefusesAnUnknownName() {
        IHRCSTipService tipService = ServiceFactory.getService(IHRCSTipService.class);
        assertInstanceOf(HRCSTipServiceImpl.class, tipService);

        RuntimeException unknown = assertThrows(RuntimeException.class, () -> ServiceFactory.getService("NoSuchService"));
        assertTrue(unknown.getMessage().contains("NoSuchService"));
        assertNull(unknown.getCause());
    }
}
