/* Stand-in of the platform's code rule service, for building and running the module here. */
package kd.bos.servicehelper.coderule;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;

/** Sequential numbers per entity, process-wide: 000001, 000002, ... */
public class CodeRuleServiceHelper {

    private static final ConcurrentMap<String, AtomicLong> SEQUENCES = new ConcurrentHashMap<>();

    public static CodeRuleInfo getCodeRule(String entityNumber, DynamicObject data, String orgId) {
        return new CodeRuleInfo(entityNumber);
    }

    public static String getNumber(CodeRuleInfo codeRule, DynamicObject data) {
        return next(codeRule.getEntityNumber());
    }

    public static String getNumber(String entityNumber, DynamicObject data, String orgId) {
        return next(entityNumber);
    }

    public static String[] getBatchNumber(String entityNumber, DynamicObject data, String orgId, int count) {
        String[] numbers = new String[count];
        for (int i = 0; i < count; i++) {
            numbers[i] = next(entityNumber);
        }
        return numbers;
    }

    /**
     * Numbers come only from an in-memory counter per entity, starting at 000001 after each
     * restart, unlike the platform, where the configured code rule shapes the number.
     */
    private static String next(String entityNumber) {
        long value = SEQUENCES.computeIfAbsent(entityNumber, k -> new AtomicLong()).incrementAndGet();
        return String.format("%06d", value);
    }
}
