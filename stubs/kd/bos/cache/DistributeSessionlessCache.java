/* Stand-in of the platform's distributed cache, for building and running the module here. */
package kd.bos.cache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/** In memory; an entry put with a timeout (seconds) is gone once the timeout has passed. */
public class DistributeSessionlessCache {

    private final ConcurrentMap<String, Entry> entries = new ConcurrentHashMap<>();

    DistributeSessionlessCache() {
    }

    public void put(String key, String value) {
        entries.put(key, new Entry(value, null, Long.MAX_VALUE));
    }

    public void put(String key, String value, int timeoutSeconds) {
        entries.put(key, new Entry(value, null, expiry(timeoutSeconds)));
    }

    public String get(String key) {
        Entry entry = live(key);
        return entry == null ? null : entry.value;
    }

    public void remove(String key) {
        entries.remove(key);
    }

    /** The values of the list under key, or null when there is none. */
    public String[] getList(String key) {
        Entry entry = live(key);
        return entry == null || entry.list == null ? null : entry.list.toArray(new String[0]);
    }

    /** Appends the values to the list under key and sets its timeout. */
    public void addList(String key, String[] values, int timeoutSeconds) {
        entries.compute(key, (k, old) -> {
            List<String> list = new ArrayList<>();
            if (old != null && old.list != null && !old.isExpired()) {
                list.addAll(old.list);
            }
            list.addAll(Arrays.asList(values));
            return new Entry(null, list, expiry(timeoutSeconds));
        });
    }

    private Entry live(String key) {
        Entry entry = entries.get(key);
        if (entry != null && entry.isExpired()) {
            entries.remove(key, entry);
            return null;
        }
        return entry;
    }

    private static long expiry(int timeoutSeconds) {
        return timeoutSeconds <= 0 ? Long.MAX_VALUE : System.currentTimeMillis() + timeoutSeconds * 1000L;
    }

    private static final class Entry {
        private final String value;
        private final List<String> list;
        private final long expiresAt;

        Entry(String value, List<String> list, long expiresAt) {
            this.value = value;
            this.list = list;
            this.expiresAt = expiresAt;
        }

        boolean isExpired() {
            return System.currentTimeMillis() >= expiresAt;
        }
    }
}
